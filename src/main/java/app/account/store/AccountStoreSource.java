/*
 * Marker type with no members, implemented by ContextAccountStore.
 */
package app.account.store;

public interface AccountStoreSource {

}
