// Stand-in for the Places place picker screen: lists the stand-in's places; a tap returns that place to the caller.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.Places;

public class PlacePickerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lists every place in Places.all(), where the Google place picker instead shows a map
        // with nearby places.
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, Places.all()));
        list.setOnItemClickListener((parent, view, position, id) -> {
            Place p = Places.all().get(position);
            setResult(RESULT_OK, new Intent().putExtra("id", p.getId()).putExtra("name", p.getName().toString())
                    .putExtra("address", p.getAddress().toString())
                    .putExtra("lat", p.getLatLng().latitude).putExtra("lon", p.getLatLng().longitude));
            finish();
        });
        setContentView(list);
    }
}
