// Stand-in for ActiveAndroid's query.Update: new Update(C).set("a = ?", v)[.where("b = ?", w)].execute().
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Update {
    private final Class<? extends Model> model;
    private String set = "", where = "";
    private final List<Object> args = new ArrayList<>();

    public Update(Class<? extends Model> model) {
        this.model = model;
    }

    public Update set(String clause, Object... args) {
        set = clause;
        this.args.addAll(Arrays.asList(args));
        return this;
    }

    public Update where(String clause, Object... args) {
        where = " WHERE " + clause;
        // Arguments bind in call order, unlike ActiveAndroid, which binds set arguments before
        // where arguments.
        this.args.addAll(Arrays.asList(args));
        return this;
    }

    public void execute() {
        ActiveAndroid.execute("UPDATE " + ActiveAndroid.tableName(model) + " SET " + set + where, args.toArray());
    }
}
