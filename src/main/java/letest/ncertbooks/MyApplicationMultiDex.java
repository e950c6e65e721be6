/*
 * Application subclass of App that installs MultiDex right after the base context is attached.
 */
package letest.ncertbooks;

import android.content.Context;
import android.support.multidex.MultiDex;

public class MyApplicationMultiDex extends App {
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        MultiDex.install(this);
    }
}
