// Stand-in for androidx.activity's EdgeToEdgeApi29.
package unnamed;

public class EdgeToEdgeApi29 extends EdgeToEdgeApi28 {
}
