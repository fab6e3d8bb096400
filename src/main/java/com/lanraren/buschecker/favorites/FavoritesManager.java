/*
 * Keeps the favourite stops as one Java-serialized list in the app's files directory. A read loads
 * the whole file, and an add loads it, appends and rewrites it. Both methods lock on the class, so
 * in this process another call cannot interleave with the read-append-write of an add.
 */
package com.lanraren.buschecker.favorites;

import android.content.Context;

import com.lanraren.buschecker.datamodel.v2.TransitStop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The favourite stops saved on the device, in the order they were added.
 */
public class FavoritesManager {

    private static final String FILE_NAME = "favourite_stops";

    @SuppressWarnings("unchecked")
    public static synchronized List<TransitStop> getFavoriteStops(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        // No file yet means no favourites, not an error.
        if (!file.exists()) {
            return new ArrayList<>();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (List<TransitStop>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Favourites can't be read", e);
        }
    }

    public static synchronized void addFavoriteStop(Context context, TransitStop stop) {
        List<TransitStop> stops = getFavoriteStops(context);
        // Appended with no check, so adding the same stop twice stores it twice.
        stops.add(stop);
        try (ObjectOutputStream out = new ObjectOutputStream(
                new FileOutputStream(new File(context.getFilesDir(), FILE_NAME)))) {
            // Copied into an ArrayList so the file holds that type whatever list was read.
            out.writeObject(new ArrayList<>(stops));
        } catch (IOException e) {
            throw new IllegalStateException("Favourites can't be saved", e);
        }
    }
}
