// Stand-in for Fabric's entry point (not served): it keeps the kits the app starts with.
package a.a.a.a;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class c {
    public static volatile List<i> kits = Collections.emptyList();

    public static void a(Context context, i... startKits) {
        kits = Collections.unmodifiableList(Arrays.asList(startKits));
    }
}
