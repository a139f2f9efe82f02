/*
 * Builds once, when the class loads, a fixed array of eighteen Android resource attribute
 * identifiers exposed as styleableIds.
 */
package app.resources;

public final class AttributeIds
{
   public static final int[] styleableIds;

   static
   {
      (new int[1])[0] = 16842931;
      (new int[1])[0] = 16843071;
      (new int[1])[0] = 2130903078;
      int[] ids = new int[18];
      ids[0] = 2130903113;
      ids[1] = 2130903118;
      ids[2] = 2130903152;
      ids[3] = 2130903153;
      ids[4] = 2130903154;
      ids[5] = 2130903155;
      ids[6] = 2130903167;
      ids[7] = 2130903181;
      ids[8] = 2130903182;
      ids[9] = 2130903183;
      ids[10] = 2130903245;
      ids[11] = 2130903273;
      ids[12] = 2130903274;
      ids[13] = 2130903275;
      ids[14] = 2130903290;
      ids[15] = 2130903291;
      ids[16] = 2130903355;
      ids[17] = 2130903357;
      // Entries keep the order written above, so any code that indexes styleableIds depends on
      // positions 0 through 17.
      styleableIds = ids;
      (new int[1])[0] = 2130903302;
      (new int[1])[0] = 16843161;
   }
}
