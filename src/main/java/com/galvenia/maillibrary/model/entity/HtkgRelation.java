package com.galvenia.maillibrary.model.entity;

import java.util.ArrayList;

/**
 * Relationship data parsed by Gson: {"ibc":"...","dy":[{"domain":"...","prefix":"..."}]}.
 */
public class HtkgRelation {
    private String ibc;
    private ArrayList<SubRelation> dy;

    public String getIbc() {
        return ibc;
    }

    public ArrayList<SubRelation> getDy() {
        return dy;
    }

    public static class SubRelation {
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
