package appeng.api;

/** An interface in an appeng package, for detection through a super-interface. */
public interface AEHost {
}
