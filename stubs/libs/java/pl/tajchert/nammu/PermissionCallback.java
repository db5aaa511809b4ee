package pl.tajchert.nammu;

/** Stand-in for Nammu's PermissionCallback: told whether an asked permission was granted. */
public interface PermissionCallback {

    void permissionGranted();

    void permissionRefused();
}
