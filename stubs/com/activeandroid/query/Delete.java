// Stand-in for ActiveAndroid's query.Delete: new Delete().from(C)[.where(...)].execute() deletes rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Delete {
    public From from(Class<? extends Model> model) {
        return new From("DELETE", model);
    }
}
