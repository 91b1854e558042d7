// Stand-in for the Places AutocompletePredictionBuffer: the predictions for a typed text.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public class AutocompletePredictionBuffer extends AbstractDataBuffer<AutocompletePrediction> implements Result {
    AutocompletePredictionBuffer(List<AutocompletePrediction> predictions, Status status) { super(predictions, status); }
}
