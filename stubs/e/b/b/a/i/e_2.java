// Stand-in for the Drive Android API's DriveFolder: the app folder.
package e.b.b.a.i;

public class e_2 {
}
