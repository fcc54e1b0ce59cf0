/*
 * Reads the stored weather-location coordinates and the stored place-photo coordinates, then
 * passes both to the view holder's showWarning for one view.
 */
package com.privotra.android.sunshine;

import android.view.View;

import com.privotra.android.sunshine.data.Preferences;

class WarningRunnable implements Runnable {
    final Adapter.ViewHolderMap viewHolderMap;
    final View view;

    WarningRunnable(Adapter.ViewHolderMap viewHolderMap, View view) {
        this.viewHolderMap = viewHolderMap;
        this.view = view;
    }

    @Override
    public void run() {
        double[] coordOWM = Preferences.getLocationCoordinatesOWM(viewHolderMap.adapter.context);
        double[] coordGMAPS = Preferences.getCoordinatesPlacePhotosGmaps(viewHolderMap.adapter.context);
        // The photo-place coordinates come first here and the weather coordinates second.
        viewHolderMap.showWarning(coordGMAPS, coordOWM, view);
    }
}
