/*
 * Carries one name string and exposes it only through toString.
 */
package unnamed;

public class NameHolder {
    private String name;

    public String toString() {
        return name;
    }

}
