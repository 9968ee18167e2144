// Stand-in for Fabric's Kit base class (Fabric is not served).
package a.a.a.a;

public abstract class i {
}
