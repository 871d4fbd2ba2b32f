/*
 * Declares an empty class that holds no state and defines no methods.
 */
package cc.jalrozo.thething.app.user.addressBook.manager;

public class GroupDataManager {
}
