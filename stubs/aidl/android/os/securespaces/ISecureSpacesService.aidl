// Stand-in for the platform's own "lorvadex" service interface, which this library only calls.
// It builds the library and its tests; the platform provides the real one.
package android.os.securespaces;

interface ISecureSpacesService {
    List<String> getUserRestrictions();
    List<String> getDeviceOwnerUserRestrictions();
}
