// Stand-in for ActiveAndroid's query.From: the FROM/WHERE/ORDER BY part of a Select or a Delete.
package com.activeandroid.query;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;

import java.util.List;

public class From {
    private final String verb;
    private final Class<? extends Model> model;
    private String where = "", orderBy = "";
    private Object[] args = {};

    From(String verb, Class<? extends Model> model) {
        this.verb = verb;
        this.model = model;
    }

    public From where(String clause, Object... args) {
        where = " WHERE " + clause;
        this.args = args;
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = " ORDER BY " + orderBy;
        return this;
    }

    /** A Select answers its rows as model objects; a Delete answers null. */
    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        String sql = verb + " FROM " + ActiveAndroid.tableName(model) + where + orderBy;
        if (verb.startsWith("SELECT")) {
            return (List<T>) ActiveAndroid.query(model, sql, args);
        }
        ActiveAndroid.execute(sql, args);
        return null;
    }
}
