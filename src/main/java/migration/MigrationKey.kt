/*
 * Each entry pairs a key's old name with the name MigrationStep kind 0 renames it to.
 */
package migration

/**
 * The keys written before storage was versioned, in the default preferences.
 */
enum class MigrationKey(@JvmField val storageKey: String, @JvmField val currentKey: String) {
    /**
     * MigrationStep1 and kind 0 walk the entries in this order.
     */
    SETTINGS("uc_settings", "settings"),
    USER_INTERACTION("uc_user_interaction", "user_action_required"),
    CCPA_TIMESTAMP("uc_ccpa_timestamp", "ccpa_timestamp_millis"),
    AB_TESTING_VARIANT("uc_ab_testing_variant", "ab_testing_variant"),
    TCF("uc_tcf", "actual_tcf"),
}
