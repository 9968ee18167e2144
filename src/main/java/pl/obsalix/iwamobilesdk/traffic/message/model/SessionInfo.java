/*
 * Immutable session data copied from a builder at construction. The builder's emailSha1 is
 * package-private, so only this package can set it, and later changes to the builder do not reach
 * an already built SessionInfo.
 */
package pl.obsalix.iwamobilesdk.traffic.message.model;

public final class SessionInfo {

    final String idfa;
    final String emailSha1;

    public SessionInfo(SessionInfoBuilder sessionInfoBuilder) {
        super();
        idfa = sessionInfoBuilder.idfa;
        emailSha1 = sessionInfoBuilder.emailSha1;
    }

    public static final class SessionInfoBuilder {
        public String idfa;
        String emailSha1;

        public SessionInfoBuilder() {
            super();
        }
    }
}
