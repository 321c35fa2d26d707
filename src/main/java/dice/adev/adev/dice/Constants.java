/*
 * Static data only; a test accepts a shown face when its resource ID appears in all.
 */
package dice.adev.adev.dice;

/**
 * The six die faces, one to six; doRoll picks an index into all.
 */
public final class Constants
{
    public static final int[] all = {R.drawable.dice1, R.drawable.dice2, R.drawable.dice3,
        R.drawable.dice4, R.drawable.dice5, R.drawable.dice6};
    
    private Constants()
    {
    }
}
