/*
 * Maps one uppercase letter A–Z to its digit string by splitting each table entry at the space;
 * other input yields an empty string.
 */
package app.payment;

public final class LetterCodeTable {
	
	private static String[] codeTable = {
		"A 1", "B 2", "C 3", "D 4", "E 5",
		"F 6", "G 7", "H 8", "I 9", "J 1",
		"K 2", "L 3", "M 4", "N 5", "O 6",
		"P 7", "Q 8", "R 9", "S 2", "T 3",
		"U 4", "V 5", "W 6", "X 7", "Y 8",
		"Z 9"};
	
	public static String lookupDigit(String c){
		
		for(int i = 0; i < 26; i++){
			String[] s = codeTable[i].split(" ");
			if(c.equals(s[0])){
				return s[1];
			}
		}
		
		return "";
	}
}
