/*
 * Gives each binding client a new BillingStub that holds this Service as its Context. When the
 * other package named in isCharkhuneMissing is installed and JHubApplication.allowInternalSdk is
 * false, onBind throws a SecurityException instead.
 */
package net.melsafen.jhub.billing;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import net.melsafen.jhub.JHubApplication;

public class InAppBillingService2 extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // throw exception if charkhune installed
        if (!isCharkhuneMissing() && !JHubApplication.allowInternalSdk) {
            throw new SecurityException("Invalid use of internal InApp Sdk when Charkhone already installed. ");
        }
        return new BillingStub(this);
    }


    /**
     * Checks whether the Charkhune application is installed.
     *
     * @return true if charkhune is not installed
     */
    private boolean isCharkhuneMissing(){
        // Stays false when getPackageInfo returns normally, meaning the package exists.
        boolean res = false;
        try {
            JHubApplication.getContext().getPackageManager().
                    getPackageInfo("net.melsafen.jhub.charkhune", 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Only NameNotFoundException marks the package as missing.
            res = true;
        }
        return res;
    }
}
