/*
 * Mutable value passed between ProviderRequestHelper, MusicAdapter and their callers. Its fields
 * stay 0 or null until set, and ids come from the music table.
 */
package com.melraren.homeworkoutsuite.model;

import java.util.Objects;

/**
 * A stored track: its row id in the music table, its name and its content uri.
 */
public class Music {

    private long id;
    private String name;
    private String uri;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    /**
     * Two tracks are the same when name and uri match, whatever their ids.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null, so equals(null) is false.
        if (!(o instanceof Music)) {
            return false;
        }
        Music music = (Music) o;
        return Objects.equals(name, music.name) && Objects.equals(uri, music.uri);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal tracks get the same hash, and null
        // fields are allowed.
        return Objects.hash(name, uri);
    }
}
