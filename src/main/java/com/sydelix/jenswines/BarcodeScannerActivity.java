/*
 * Launches a barcode capture screen limited to EAN_13 codes and hands its answer back to whoever
 * started this activity. onCreate builds the scan Intent itself, with a prompt, a beep and no
 * barcode image, and starts it under IntentIntegrator.REQUEST_CODE. When that request returns,
 * onActivityResult puts the scanned text in a "Barcode" extra, sets RESULT_OK and finishes. A
 * cancelled scan also returns RESULT_OK, carrying the xcancelled string instead of a code, so
 * callers must compare against that string.
 */
package com.sydelix.jenswines;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.CaptureActivity;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BarcodeScannerActivity extends AppCompatActivity
{
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Build the scan result when this is the answer to the scan request
		IntentResult scanResult = null;
		if (requestCode == IntentIntegrator.REQUEST_CODE)
		{
			scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		}
		if (scanResult != null)
		{
			String productCode = scanResult.getContents();
			if (productCode == null)
			{
				// Null contents mean the scan ended without a code, and the cancel marker lets the
				// caller tell that apart from a real product code.
				productCode = getString(R.string.xcancelled);
			}
			Intent resultIntent = new Intent();
			resultIntent.putExtra("Barcode", productCode);
			setResult(Activity.RESULT_OK, resultIntent);
			super.onActivityResult(requestCode, resultCode, intent);
            finish();
            return;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
		IntentIntegrator integrator = new IntentIntegrator(this);
		List<String> desiredFormats = Arrays.asList("EAN_13");
		integrator.setDesiredBarcodeFormats(desiredFormats);

    	// Start an activity for the user to scan a UPC code
		integrator.addExtra("PROMPT_MESSAGE", "Scan a barcode");
		integrator.addExtra("BEEP_ENABLED", true);
		integrator.addExtra("BARCODE_IMAGE_ENABLED", false);
		// Without a configured capture class, the default CaptureActivity is used so the Intent
		// below always has a target to start.
		if (integrator.getCaptureActivity() == null)
		{
			integrator.setCaptureActivity(CaptureActivity.class);
		}
		Class<?> captureActivity = integrator.getCaptureActivity();
		Intent intent = new Intent(this, captureActivity);
		intent.setAction("com.google.zxing.client.android.SCAN");
		if (desiredFormats != null)
		{
			// Formats are joined with commas and no separator before the first entry, so the
			// single "EAN_13" entry gives "EAN_13", while two formats A and B would give "A,B".
			StringBuilder joinedByComma = new StringBuilder();
			Iterator<String> each = desiredFormats.iterator();
			while (each.hasNext())
			{
				String format = each.next();
				if (joinedByComma.length() > 0)
				{
					joinedByComma.append(',');
				}
				joinedByComma.append(format);
			}
			intent.putExtra("SCAN_FORMATS", joinedByComma.toString());
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		// Each extra added through addExtra is copied with the putExtra overload matching its
		// runtime type, and any other type is sent as its toString text. Of the three extras
		// above, the two booleans take the Boolean branch and the prompt text falls through to
		// toString.
		for (Map.Entry<String, ?> entry : integrator.getMoreExtras().entrySet())
		{
			String key = entry.getKey();
			Object value = entry.getValue();
			if (value instanceof Integer)
			{
				intent.putExtra(key, (Integer) value);
			}
			else if (value instanceof Long)
			{
				intent.putExtra(key, (Long) value);
			}
			else if (value instanceof Boolean)
			{
				intent.putExtra(key, (Boolean) value);
			}
			else if (value instanceof Double)
			{
				intent.putExtra(key, (Double) value);
			}
			else if (value instanceof Float)
			{
				intent.putExtra(key, (Float) value);
			}
			else if (value instanceof Bundle)
			{
				intent.putExtra(key, (Bundle) value);
			}
			else if (value instanceof int[])
			{
				intent.putExtra(key, (int[]) value);
			}
			else if (value instanceof long[])
			{
				intent.putExtra(key, (long[]) value);
			}
			else if (value instanceof boolean[])
			{
				intent.putExtra(key, (boolean[]) value);
			}
			else if (value instanceof double[])
			{
				intent.putExtra(key, (double[]) value);
			}
			else if (value instanceof float[])
			{
				intent.putExtra(key, (float[]) value);
			}
			else if (value instanceof String[])
			{
				intent.putExtra(key, (String[]) value);
			}
			else
			{
				intent.putExtra(key, value.toString());
			}
		}
		// This request code is the one onActivityResult checks before parsing a scan answer.
		startActivityForResult(intent, IntentIntegrator.REQUEST_CODE);
	}
}
