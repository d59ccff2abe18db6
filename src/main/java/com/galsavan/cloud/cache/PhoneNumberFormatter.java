/*
 * Normalizes phone number text. Input that already matches the pattern comes back unchanged; any
 * other input has its spaces and hyphens removed, and then a leading listed country code is cut
 * off. The result is not checked against the pattern again, and the shared instance keeps no
 * per-call state.
 */
package com.galsavan.cloud.cache;

public class PhoneNumberFormatter {
    /**
     * Eleven digits: a 1, then a digit from 3 to 8, then nine more digits.
     */
    private String phonePattern = "^1[3-8]\\d{9}$";
    private String separators = " -";
    private String[] countryCodes = new String[]{"+86"};
    private static volatile PhoneNumberFormatter instance = null;

    public String format(String origin){
        if(origin == null)
            return origin;

        if(origin.matches(phonePattern))
            return origin;

        return stripCountryCode(removeSeparators(origin));
    }

    private String stripCountryCode(String origin){
        String dest = origin;
        for (int i=0; i< countryCodes.length; i++){
            // Each listed code is tested against the original input, and a later match overwrites
            // an earlier one.
            if(origin.startsWith(countryCodes[i])){
               dest = origin.substring(countryCodes[i].length());
            }
        }
        return dest;
    }

    private String removeSeparators(String origin){
        char[] separatorList = separators.toCharArray();
        StringBuilder result = new StringBuilder(origin);
        for (int i=0; i<result.length(); i++){
            char ch = result.charAt(i);
            for(int j=0; j<separatorList.length; j++){
                if(ch == separatorList[j]){
                    result.delete(i, i+1);
                    // Steps back after a deletion so the character that moved into this index is
                    // checked too; "1--2" becomes "12".
                    i--;
                    break;
                }
            }
        }

        String dest = result.toString();
        result.delete(0, result.length());
        return dest;
    }

    public static PhoneNumberFormatter getInstance(){
         if(instance == null){
              synchronized (PhoneNumberFormatter.class){
                  if (instance == null){
                      instance = new PhoneNumberFormatter();
                  }
              }
         }
         return instance;
    }

    private PhoneNumberFormatter(){}

}
