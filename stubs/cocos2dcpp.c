/* Stand-in for the game's native library (engine and game code): it holds nothing, so that System.loadLibrary("cocos2dcpp") loads. */
int cocos2dcpp_stand_in;
