// Stand-in for ActiveAndroid's Configuration: the context and the model classes to make tables for.
package com.activeandroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike ActiveAndroid's, this carries no database name, version or cache size, only the context
 * and models.
 */
public class Configuration {
    final Context context;
    final List<Class<?>> models;

    private Configuration(Context context, List<Class<?>> models) {
        this.context = context;
        this.models = models;
    }

    public static class Builder {
        private final Context context;
        private final List<Class<?>> models = new ArrayList<>();

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder addModelClasses(Class<?>... classes) {
            models.addAll(Arrays.asList(classes));
            return this;
        }

        public Configuration create() {
            return new Configuration(context, models);
        }
    }
}
