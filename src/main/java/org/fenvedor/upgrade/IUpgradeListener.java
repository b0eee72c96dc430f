package org.fenvedor.upgrade;

/**
 * Result of {@link UpgradeManager#checkVersion()}: one of the UpgradeManager.RESULT_* codes.
 */
public interface IUpgradeListener {
    void onUpgradeResult(int code);
}
