/*
 * Looks up drawables by name in a fixed feature-module package and places them on ImageViews. Both
 * loaders resolve the id first and do nothing when it is 0. A failure while applying the drawable
 * is logged and reported through FabricLogger rather than thrown. resolveResourceId retries once
 * after SplitCompat.install, which makes splits installed after the context was created visible.
 */
package com.privolor.keyboard.theme.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.google.android.play.core.splitcompat.SplitCompat;

public class ModuleResources {

    public static void loadBackgroundResource(Context context, ImageView imageView, String name){
        int resourceId = resolveDrawableId(context, name);
        // getIdentifier returns 0 for a missing name and valid ids are positive, so a missing
        // resource is skipped with only the lookup's warning.
        if(resourceId > 0) {
            try {
                imageView.setBackgroundResource(resourceId);
            } catch (Exception e) {
                Log.e("ModuleUtils", "loadAnimationIntoView", e);
                FabricLogger.logException(e);
            }
        }
    }

    public static void loadImageDrawable(Context context, ImageView imageView, String name) {
        int resourceId = resolveDrawableId(context, name);
        if(resourceId > 0) {
            try {
                imageView.setImageDrawable(ContextCompat.getDrawable(context, resourceId));
            } catch (Exception e) {
                Log.e("ModuleUtils", "loadDrawableIntoView", e);
                FabricLogger.logException(e);
            }
        }
    }

    public static int resolveDrawableId(Context context, String name) { return resolveResourceId(context, name, "drawable");}

    private static int resolveResourceId(Context context, String name, String defType) {
        // The package argument is the module's package, not the context's, so names defined only
        // in the base app are not found here.
        int resourceId = context.getResources().getIdentifier(name, defType, "com.privolor.diamond.live.wallpaper.ResourcesModule");
        if( resourceId==0){
            FabricLogger.logMessage("ModuleUtils", "getResourceIdentifier - Retry with refreshed context: " + name);
            // SplitCompat.install adds installed splits to the context. A new package context for
            // the app itself is then created so the second lookup reads resources that include
            // them.
            SplitCompat.install(context);
            try {
                Context packageContext = context.createPackageContext(context.getPackageName(), 0);
                resourceId = packageContext.getResources().getIdentifier(name, defType, "com.privolor.diamond.live.wallpaper.ResourcesModule");
                if( resourceId > 0 ){
                    FabricLogger.logMessage("ModuleUtils", "getResourceIdentifier - found " + name + " after refreshing context");
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("ModuleUtils", "getResourceIdentifier", e);
            }
        }
        if( resourceId==0){
            Log.w("ModuleUtils","Resource " + name + " not found in module com.privolor.diamond.live.wallpaper.ResourcesModule");
        }
        // 0 means not found after both attempts, and callers must check for it before use.
        return resourceId;
    }
}
