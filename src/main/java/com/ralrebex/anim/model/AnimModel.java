package com.ralrebex.anim.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of the recognition service's result array: the animal's name and its score, which the
 * service sends as a decimal string.
 */
public class AnimModel {

    private String name;
    private double score;

    public AnimModel(JSONObject json) throws JSONException {
        name = json.getString("name");
        // getDouble also parses a string, so "0.29" gives 0.29; a missing or non-numeric score
        // throws JSONException.
        score = json.getDouble("score");
    }

    public String getName() {
        return name;
    }

    public double getScore() {
        return score;
    }
}
