/*
 * Stateless Android helpers that look up an installed package, open a URI in a viewer, log the top
 * activities of running tasks, check whether an intent resolves to an app with a given application
 * class, and call an SdkApi method by name through reflection with a fallback value.
 */
package com.selrovel.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;

import com.selrovel.sdk.api.SdkApi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

public class AppUtils
{
    public static PackageInfo getPackageInfo(Context context, String packageName)
    {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try
        {
            // GET_ACTIVITIES fills the activities array; an unknown package yields null rather
            // than an exception.
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // package not installed; return null
        }
        return packageInfo;
    }

    public static void openUri(Context context, String uri)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the call start an activity from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(uri));
        context.startActivity(intent);
    }

    public static void logRunningTasks(Context context)
    {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most two tasks are reported, most recent first.
        int taskCount = activityManager.getRunningTasks(2).size();
        for (int i = 0; i < taskCount; i++)
        {
            Log.d("", activityManager.getRunningTasks(2).get(i).topActivity.getClassName());
        }
    }

    public static boolean hasMatchingActivity(Context context, Intent intent, String className)
    {
        Iterator iterator = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).iterator();
        // Walks the resolved activities until one whose application class name equals className is
        // found; an empty or exhausted list returns false.
        do
        {
            if (!iterator.hasNext())
            {
                return false;
            }
        } while (!className.equals(((ResolveInfo) iterator.next()).activityInfo.applicationInfo.className));
        return true;
    }

    public static <T>T invokeMethod(SdkApi api, Class<T> returnType, T defaultReturnValue, String methodName, Class<?>[] argumentTypes, Object[] arguments)
    {
        if(api != null)
        {
            try
            {
                // getMethod matches only public methods declared on or inherited by SdkApi with
                // exactly these parameter types.
                Method method = SdkApi.class.getMethod(methodName, argumentTypes);
                // A successful call replaces the default; on any reflective failure, or when api
                // is null, the default is returned unchanged.
                defaultReturnValue = (T) method.invoke(api, arguments);
            }
            catch (NoSuchMethodException e)
            {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }

        }
        return defaultReturnValue;
    }


}
