/*
 * Plays sound effects and looping background music through a singleton. It caches handles obtained
 * from Assets and follows an on/off flag stored in the "sound" preferences. playMusic keeps one
 * current track in last, so that track can be stopped when another starts or sound is switched
 * off.
 */
package com.rennovel.ddtr.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.rennovel.ddtr.platform.GamePlatform;

import java.util.HashMap;

public class SoundManager {
  Music last;
  Preferences pref = Gdx.app.getPreferences("sound");
  String SOUND="sound";
  
  private static SoundManager instance;
  HashMap<SoundName, Sound> sounds=new HashMap<>();
  HashMap<MusicName, Music> musics=new HashMap<>();
  /**
   * Read once at construction, and on by default when the preference has never been saved.
   */
  public boolean sound=pref.getBoolean(SOUND, true);
  
  private SoundManager() {
    
  }
  
  public static final SoundManager getInstance(){
    if(instance==null){
      instance=new SoundManager();
    }
    return instance;
  }
  
  /**
   * Touches every sound and track so all are loaded and cached before their first play.
   */
  public void prepare(){
    for(SoundName name:SoundName.values()){
      getSound(name);
    }
    for(MusicName name:MusicName.values()){
      getMusic(name);
    }
  }
  
  public boolean switchSound(){
    sound=!sound;
    pref.putBoolean(SOUND, sound);
    pref.flush();
    if(!sound){
      stopMusic();
    }
    return sound;
  }
  
  private Music getMusic(MusicName name){
    if(!musics.containsKey(name)){
      Music music = Assets.getInstance().getMusic(name);
      musics.put(name, music);
    }
    return musics.get(name);
  }
  
  private Sound getSound(SoundName name){
    if(!sounds.containsKey(name)){
      Sound sound = Assets.getInstance().getSound(name);
      sounds.put(name, sound);
    }
    return sounds.get(name);
  }
  
  public void stopMusic(){
    if(last!=null){
      last.stop();
    }
  }
  
  public void playMusic(MusicName name){
    if(last!=null && last.isPlaying()){
      last.stop();
    }
    Music music=getMusic(name);
    music.setLooping(true);
    // When sound is off, the track is still recorded as last without playing.
    if(sound){
      music.play();
    }
    last=music;
  }
  
  public void playSound(SoundName name){
    if(sound){
      // A provider reporting application volume 0 suppresses effects; with no provider, effects
      // play.
      if((GamePlatform.mediaProvider == null) || (GamePlatform.mediaProvider.getApplicationVolume() != 0)){
          getSound(name).play(name.vol);
      }
    }
  }
  
}
