/*
 * Has only getters; the fields are set by reflection, so a key missing from the input leaves its
 * field null, dy included, and that list must be checked before iterating.
 */
package com.galvenia.maillibrary.model.entity;

import java.util.ArrayList;

/**
 * Relationship data parsed by Gson: {"ibc":"...","dy":[{"domain":"...","prefix":"..."}]}.
 */
public class HtkgRealtion {
    private String ibc;
    private ArrayList<SubRealtion> dy;

    public String getIbc() {
        return ibc;
    }

    public ArrayList<SubRealtion> getDy() {
        return dy;
    }

    public static class SubRealtion {
        private String domain;
        private String prefix;

        public String getDomain() {
            return domain;
        }

        public String getPrefix() {
            return prefix;
        }
    }
}
