package com.syrimex.flow.rest.magrack;

import com.syrimex.flow.model.Asset;

/**
 * Reply to scanMagRack: the mag rack found for the scanned code (assetID shown, assetId kept as the
 * rack id), with the outcome.
 */
public class ScanMagRackResponse extends Asset {
}
