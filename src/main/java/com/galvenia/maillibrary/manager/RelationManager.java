/*
 * Holds a table of mail domains with their prefixes, parsed from JSON with Gson, and answers
 * address lookups against it. The table comes from a file in the app's files directory when that
 * file has text, otherwise from an HTTP GET whose response is cached to that file. The one shared
 * instance is created lazily with double-checked locking. Until a table is parsed, every lookup
 * returns its fallback: the address unchanged, false or null.
 */
package com.galvenia.maillibrary.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velrolor.UnionRequest;
import com.galvenia.maillibrary.model.entity.HtkgRealtion;
import com.galvenia.maillibrary.utils.CachedThreadPoolUtils;
import com.galvenia.maillibrary.utils.FileIOUtils;

import java.util.ArrayList;

/**
 * @Description: 关联管理类
 * @ClassName: com.galvenia.maillibrary.manager.RelationManager
 */
public class RelationManager {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * object.
     */
    private static volatile RelationManager instance;
    private static String fileName = "RelationShip_File.txt";
    private String filePath;
    /**
     * Replaced as a whole by parseRelationShip, possibly from a pool thread; volatile makes the
     * new table visible to lookups on other threads.
     */
    private volatile HtkgRealtion htkgRelation;
    private static final String Request_Url = "https://mail.relation.example/secmail/DYB.jsp";

    public static RelationManager getInstance() {
        if (instance == null) {
            synchronized (RelationManager.class) {
                if (instance == null) {
                    instance = new RelationManager();
                }
            }
        }
        return instance;
    }

    /**
     * A cached file with text is parsed and used; if it yields no text, or reading or parsing
     * throws, the table is downloaded instead.
     */
    public void loadRelationship(Context context) {
        filePath = context.getFilesDir() + "/" + fileName;
        try {
            String result = FileIOUtils.readFile2String(filePath);
            if (!TextUtils.isEmpty(result)) {
                parseRelationShip(result);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        downloadRelationship(context);
    }

    /**
     * Runs on the thread pool, and lookups return their fallback values until parsing finishes.
     * The file is written only after the response parses, and a failed write keeps the parsed
     * data. An empty or unparsable response leaves both the file and the current data untouched.
     */
    public void downloadRelationship(final Context context) {
        filePath = context.getFilesDir() + "/" + fileName;
        CachedThreadPoolUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String result = UnionRequest.doGET(Request_Url);

                if (!TextUtils.isEmpty(result)) {
                    try {
                        parseRelationShip(result);
                        FileIOUtils.writeFileFromString(filePath, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Dereferencing the result means a null parse result throws before the field is replaced,
     * which both callers catch, so the previous table stays.
     */
    private void parseRelationShip(String relationShip) {
        Gson gson = new Gson();
        HtkgRealtion relation = gson.fromJson(relationShip, HtkgRealtion.class);
        relation.getDy();
        htkgRelation = relation;
    }

    public String subPrefixEmailAddress(String address) {
        if (htkgRelation == null || htkgRelation.getDy() == null) {
            return address;
        }

        String[] tmpArray = address.split("@");
        if (tmpArray.length > 1) {
            for (HtkgRealtion.SubRealtion subRelation : htkgRelation.getDy()) {
                if (tmpArray[1].equals(subRelation.getDomain())) {
                    String prefixString = subRelation.getPrefix() + ".";
                    int index = address.indexOf(prefixString);
                    if (index == 0) {
                        address = address.substring(prefixString.length(), address.length());
                        return address;
                    }
                }
            }
        }

        return address;
    }

    /**
     * True when the text after the first @ equals any entry's domain, ignoring case; addresses
     * without @ give false.
     */
    public boolean isInRelationShip(String address) {
        if (htkgRelation == null || htkgRelation.getDy() == null) {
            return false;
        }

        ArrayList<HtkgRealtion.SubRealtion> subRelations = htkgRelation.getDy();
        String[] tmpArray = address.split("@");
        if (tmpArray.length > 1) {
            for (HtkgRealtion.SubRealtion subRelation : subRelations) {
                if (tmpArray[1].toLowerCase().equals(subRelation.getDomain().toLowerCase())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns the table's single top-level ibc value for any matched domain, so every related
     * domain gets the same result; unmatched or @-less addresses give null.
     */
    public String getIbcFromRelationShip(String address) {
        if (htkgRelation == null || htkgRelation.getDy() == null) {
            return null;
        }

        ArrayList<HtkgRealtion.SubRealtion> subRelations = htkgRelation.getDy();
        String[] tmpArray = address.split("@");
        if (tmpArray.length > 1) {
            for (HtkgRealtion.SubRealtion subRelation : subRelations) {
                if (tmpArray[1].toLowerCase().equals(subRelation.getDomain().toLowerCase())) {
                    return htkgRelation.getIbc();
                }
            }
        }

        return null;
    }

}
