/*
 * Parses the top-level "stopBoards" array into one StopBoard per element, in order. One bad board
 * makes the whole parse throw JSONException, so no partial list is returned.
 */
package com.lanraren.buschecker.datamodel.v2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The boards that the server gives for a stop.
 */
public class StopBoardResponse {

    public ArrayList<StopBoard> stopBoards = new ArrayList<>();

    /**
     * False for both a null and an empty list.
     */
    public boolean hasStopBoards() {
        return stopBoards != null && !stopBoards.isEmpty();
    }

    public static StopBoardResponse fromJson(JSONObject json) throws JSONException {
        StopBoardResponse response = new StopBoardResponse();
        JSONArray boards = json.getJSONArray("stopBoards");
        for (int i = 0; i < boards.length(); i++) {
            response.stopBoards.add(StopBoard.fromJson(boards.getJSONObject(i)));
        }
        return response;
    }
}
