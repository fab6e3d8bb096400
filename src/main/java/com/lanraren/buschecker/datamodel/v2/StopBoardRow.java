/*
 * Holds the display labels of one board row, each copied as text from the JSON object.
 */
package com.lanraren.buschecker.datamodel.v2;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One row of a stop board: route id, destination, via, platform and time labels.
 */
public class StopBoardRow implements Serializable {

    public String idLabel;
    public String mainLabel;
    public String secondaryLabel;
    public String platformLabel;
    public String timeMajorLabel;
    public String timeMinorLabel;

    /**
     * Never throws: optString gives an empty string for a missing key, so a row with no labels
     * still parses into a row of empty labels.
     */
    static StopBoardRow fromJson(JSONObject json) {
        StopBoardRow row = new StopBoardRow();
        row.idLabel = json.optString("idLabel");
        row.mainLabel = json.optString("mainLabel");
        row.secondaryLabel = json.optString("secondaryLabel");
        row.platformLabel = json.optString("platformLabel");
        row.timeMajorLabel = json.optString("timeMajorLabel");
        row.timeMinorLabel = json.optString("timeMinorLabel");
        return row;
    }
}
