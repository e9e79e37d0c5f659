/*
 * Plays the bundled help audio and closes the screen at once; the player, held in a static field,
 * releases itself when playback completes.
 */
package com.sydelix.jenswines;

import androidx.appcompat.app.AppCompatActivity;

import android.media.MediaPlayer;
import android.os.Bundle;

public class HelpActivity extends AppCompatActivity
{
	public static MediaPlayer player;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
    	super.onCreate(savedInstanceState);
    	playHelp();
	}

	public void playHelp()
	{
    	player = MediaPlayer.create(this, R.raw.help);
    	player.setOnCompletionListener(MediaPlayer::release);
    	player.start();
    	finish();
	}

}
