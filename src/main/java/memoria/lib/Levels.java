/*
 * Holds the fixed level table that MemoView indexes by curLevel. Its length sets the level count,
 * so appending an entry adds a level.
 */
package memoria.lib;

public class Levels {
	// each level: columns, rows, number of cards, then one cell flag per field position (1 = card, 0 = empty)
	static int[][] lev;
	static
	{
				// makeField draws count/2 distinct pictures and deals one card per 1 flag, so the
				// count equals the number of flags and is even. Level 2 is 3x3 with its centre
				// empty, which gives 8. There are 20 pictures and the field arrays hold 100 slots,
				// so counts stay at most 40 and columns times rows at most 100.
				lev = 
			new int[][] {
			/* 1 */
			 new int[]
			 {2,3,  6,
			   1, 1, 1,
			   1, 1, 1},
			 /* 2 */
			 new int[]
			 {3,3,  8,
			   1, 1, 1,
			   1, 0, 1,
			   1, 1, 1},
			   /* 3 */
			 new int[]
			   {3,4,  12,
				 1, 1, 1,
				 1, 1, 1,
				 1, 1, 1,
				 1, 1, 1},
			 /* 4 */
			 new int[]
			   {4,4,  16,
				 1, 1, 1, 1,
				 1, 1, 1, 1,
				 1, 1, 1, 1,
				 1, 1, 1, 1
				 },
			 /* 5 */
			 new int[]
			   {4,5,  20,
				 1, 1, 1, 1,
				 1, 1, 1, 1,
				 1, 1, 1, 1,
				 1, 1, 1, 1,
				 1, 1, 1, 1
				 },
			/* 6 */
			 new int[]
			   {4,6,  24,
				 1, 1, 1, 1,
				 1, 1, 1, 1,
				 1, 1, 1, 1,
				 1, 1, 1, 1,
				 1, 1, 1, 1,
				 1, 1, 1, 1
				 },
			 /* 7 */
			 new int[]
			   {5,6,  30,
				 1, 1, 1, 1, 1,
				 1, 1, 1, 1, 1,
				 1, 1, 1, 1, 1,
				 1, 1, 1, 1, 1,
				 1, 1, 1, 1, 1,
				 1, 1, 1, 1, 1
				 },
			 /* 8 */
			 new int[]
			   {5,7,  34,
				 1, 1, 1, 1, 1,
				 1, 1, 1, 1, 1,
				 1, 1, 1, 1, 1,
				 1, 1, 0, 1, 1,
				 1, 1, 1, 1, 1,
				 1, 1, 1, 1, 1,
				 1, 1, 1, 1, 1
				 },
			   /* 9 */
				 new int[]
				   {5,8,  40,
					 1, 1, 1, 1, 1,
					 1, 1, 1, 1, 1,
					 1, 1, 1, 1, 1,
					 1, 1, 1, 1, 1,
					 1, 1, 1, 1, 1,
					 1, 1, 1, 1, 1,
					 1, 1, 1, 1, 1,
					 1, 1, 1, 1, 1
					 },
			

			};
	}
}
