/*
 * Applies a language code to Android resources in two ways. setAppLocale rewrites the
 * configuration of a context's existing Resources. wrapContext returns a context built from a
 * localized configuration on Android N and later, and the given context unchanged below that. Both
 * turn the code into a Locale through getLocale.
 */
package app.recycler;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

public class LocaleUtils
{

    private static final String DEFAULT_LANGUAGE = "en";

    public static void setAppLocale(Context context, String language)
    {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = getLocale(language);

        // Configuration.setLocale is unavailable below API 17, so the public locale field is set
        // there instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            configuration.setLocale(locale);
        } else
        {
            configuration.locale = locale;
        }

        // The change is applied to this Resources object, so later lookups through it use the new
        // locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static Locale getLocale(String language)
    {
        // Only "en" maps to the Locale.ENGLISH constant. Any other code builds a language-only
        // Locale, and null throws from the Locale constructor.
        if (DEFAULT_LANGUAGE.equals(language))
        {
            return Locale.ENGLISH;
        } else
        {
            return new Locale(language);
        }
    }

    public static Context wrapContext(Context context, String language)
    {
        Context newContext = context;
        // Below N nothing is localized here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            newContext = createLocalizedContext(context, language);
        }
        return newContext;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createLocalizedContext(Context context, String language)
    {
        final Resources resources = context.getResources();
        Locale locale = getLocale(language);
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // The one-entry LocaleList makes this locale the only one in the configuration's list.
        configuration.setLocales(new LocaleList(locale));
        return context.createConfigurationContext(configuration);
    }

}
