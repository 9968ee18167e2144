/*
 * Holds a Context in a package-private field for use within this package.
 */
package pl.obsalix.iwamobilesdk;

import android.content.Context;

final class ContextHolder {
    Context context;

    ContextHolder(Context context) {
        this.context = context;
    }
}
