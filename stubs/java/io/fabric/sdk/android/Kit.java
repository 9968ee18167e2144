// Stand-in for Fabric's Kit base class (Fabric is not served).
package io.fabric.sdk.android;

/**
 * Empty and not generic, unlike Fabric's Kit, which declares abstract doInBackground,
 * getIdentifier and getVersion.
 */
public abstract class Kit {
}
