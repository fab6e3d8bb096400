/*
 * Builds a board from the server's JSON. name and noDataLabel are optional and become empty
 * strings when absent, while a missing "rows" array or a bad row element throws JSONException.
 */
package com.lanraren.buschecker.datamodel.v2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A board of departures (or statuses) of a stop; noDataLabel is shown when it has no rows.
 */
public class StopBoard implements Serializable {

    public String name;
    public String noDataLabel;
    public ArrayList<StopBoardRow> rows = new ArrayList<>();

    /**
     * True only when rows is non-null and holds at least one row.
     */
    public boolean hasRows() {
        return rows != null && !rows.isEmpty();
    }

    public static StopBoard fromJson(JSONObject json) throws JSONException {
        StopBoard board = new StopBoard();
        board.name = json.optString("name");
        board.noDataLabel = json.optString("noDataLabel");
        JSONArray rows = json.getJSONArray("rows");
        for (int i = 0; i < rows.length(); i++) {
            board.rows.add(StopBoardRow.fromJson(rows.getJSONObject(i)));
        }
        return board;
    }
}
