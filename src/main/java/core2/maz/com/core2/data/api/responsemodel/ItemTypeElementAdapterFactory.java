package core2.maz.com.core2.data.api.responsemodel;

/**
 * Reads videoAdTag the way ItemTypeAdapterFactory reads spotxKvp: each element of the array is a
 * single-field object that becomes one map entry.
 */
public class ItemTypeElementAdapterFactory extends ItemTypeAdapterFactory {
}
