/*
 * Empty class with only a no-argument constructor and no state.
 */
package my.card.lib.common;

public class Common {
    public Common() {

    }

}
