/*
 * Holds a channel's name, stream address, logo, guide id and guide address, all fixed at
 * construction; only the favourite flag can change afterwards.
 */
package model;

import java.io.Serializable;

/**
 * One channel of the playlist. Travels between the screens as a Serializable extra; the natural
 * order is by name, as the favourites list is sorted.
 */
public class Channel implements Serializable, Comparable<Channel> {
    private final String name;
    private final String url;
    private final String logo;
    /** The channel's id in the guide, -1 when it has none. */
    private final int epgId;
    private final String epgUrl;
    /**
     * The only mutable field. setFavorite changes this object alone, so any other Channel object
     * for the same channel keeps its old flag.
     */
    private boolean favorite;

    public Channel(String name, String url, String logo, int epgId, String epgUrl, boolean favorite) {
        this.name = name;
        this.url = url;
        this.logo = logo;
        this.epgId = epgId;
        this.epgUrl = epgUrl;
        this.favorite = favorite;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getLogo() {
        return logo;
    }

    public int getEpgId() {
        return epgId;
    }

    public String getEpgUrl() {
        return epgUrl;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public int compareTo(Channel other) {
        // Uses String.compareTo, which compares char values and is case-sensitive: Arena Sport
        // sorts before Cinema, and Zoo before apple. A null name throws.
        return name.compareTo(other.name);
    }
}
