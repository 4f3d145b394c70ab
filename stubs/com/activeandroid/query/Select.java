// Stand-in for ActiveAndroid's query.Select: new Select().from(C)...execute() reads rows.
package com.activeandroid.query;

import com.activeandroid.Model;

public class Select {
    public From from(Class<? extends Model> model) {
        return new From("SELECT *", model);
    }
}
