/*
 * Host fix for Robolectric, not app code. The support library's TintResources (appcompat 23.2.1)
 * builds its Resources without a class loader, so Android takes the system class loader; on a
 * phone that loader holds the framework, but under Robolectric it holds the plain android-all jar,
 * and drawables that name a framework class (the progress spinner's) then fail to load. Such
 * Resources inflate drawables with the class loader of the framework that Robolectric runs instead.
 */
package host;

import android.content.res.Resources;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers;

@Implements(Resources.class)
public class ShadowResourcesClassLoader extends ShadowResources {
    @RealObject
    private Resources mResources;

    @Implementation
    protected DrawableInflater getDrawableInflater() {
        DrawableInflater inflater = ReflectionHelpers.getField(mResources, "mDrawableInflater");
        if (inflater == null) {
            ClassLoader loader = ReflectionHelpers.getField(mResources, "mClassLoader");
            if (loader == null || loader == ClassLoader.getSystemClassLoader()) {
                loader = Resources.class.getClassLoader();
            }
            inflater = new DrawableInflater(mResources, loader);
            ReflectionHelpers.setField(mResources, "mDrawableInflater", inflater);
        }
        return inflater;
    }
}
