/*
 * Derives a 12-character device code and a device key from app settings and the Android ID, using
 * the public static fields as shared configuration. refreshDeviceCodes first calls
 * generateDeviceId, which hashes the joined settings and passes the result to encodeCode. It then
 * encodes the new deviceId together with appSecret a second time. appContext, alphabet, appSecret
 * and the product strings must be assigned before any call; a null string field is joined as the
 * text "null" rather than failing.
 */
package com.qualera.gen;

import android.content.Context;
import android.provider.Settings;

import java.util.Random;

public class CodeGenerator 
{
    private static char paddingChar = "0".charAt(0);
    /**
     * codeLength is the size of every non-empty code returned, rounds is how many times the joined
     * bit string is repeated, and maxSeedLength caps how much of the hash is encoded.
     */
    private static int codeLength = 12, rounds =  2, maxSeedLength = 100;
    
    public static String appSecret, alphabet, deviceId, deviceKey, productKey, versionName, packageName;
    
    public static Context appContext;
    
    public static String generateDeviceId() {
        // The local deviceId shadows the static field of the same name, which only
        // refreshDeviceCodes sets; appContext must be non-null here or getContentResolver throws.
        String deviceId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceUid = "";
        String seedMaterials = productKey + versionName + packageName + deviceId; 
        
        String seed = CryptoUtils.hashWithInterleave(seedMaterials);
        String seedKey = seed.substring(0, Math.min(seed.length(), maxSeedLength));
        
        // Convert seed to upper-case
        seedKey = seedKey.toUpperCase();
        
        // Encode seed using the selected alphabet
        deviceUid = encodeCode(seedKey);
        
        return deviceUid; 
    }
    
    
    /**
     * Maps each character to its alphabet index as fixed-width bits, mixes the joined bit string,
     * then reads it back in chunks of the same width to pick alphabet characters; alphabet must be
     * non-null.
     */
    public static String encodeCode(String rawCode)
    {  
        // Encode rawCode using selected alphabet
        String encodedCode = "";
        String joinedBinCode = "";
        
        // If code characters exist
        if(rawCode.length()  == 0)
        { 
            // If there are no characters to encode
            return "";
        } 
        else 
        {
            // Get number of characters in selected alphabet            
            int alphaLength = alphabet.length();

            // If alphabet has less than 29 characters
            if(alphaLength < 29)
            {
               // Number of alphabet characters is too low; use a padded random number instead
               Random r = new Random();
               // This branch never reads rawCode, so the result changes from call to call for the
               // same input.
               String seed = String.valueOf(r.nextInt(10000000));
               encodedCode = CommonUtils.padString(seed, String.valueOf(paddingChar), codeLength, false);
            } 
            else 
            {
                // Determine how wide each encoded binary value should be
    		String binOfAlphaWidth = Integer.toString(alphaLength, 2);
    		// Width is the bit length of alphaLength, so every index fits: a 32-character alphabet
    		// gives "100000", width 6, and 29 to 31 characters give width 5.
    		int alphaBinWidth = binOfAlphaWidth.length();
                
                int rawLength = rawCode.length();
                for (int pos = 0; pos < rawLength; ++pos)
                {
                    // Convert characters to binary representations of their alphabet index
                    String encodedBin = "";
                    String encodedDigit = rawCode.substring(pos,  pos + 1);
                    int encDigitIndex = alphabet.indexOf(encodedDigit);
                    
                    // All absent characters encode as the same last index, so they cannot be told
                    // apart from each other or from the last alphabet character.
                    if(encDigitIndex < 0)
                    {
                        // Character does not exist in the alphabet; 
                        // will use the last index for the character
                        encDigitIndex = alphaLength - 1;
                    }
                    
                    String number = Integer.toBinaryString(encDigitIndex);
                    // Example with width 6: index 5 gives "101", num_zeros is 3, and the padding
                    // loop yields "000101".
                    int num_zeros = alphaBinWidth - number.length();
                    
                    // Pad shorter binary values with zeros on left
                    // in order to maintain same width in bits
                    if(num_zeros > 0) 
                    {
                        for(int zeroIdx = 0; zeroIdx < num_zeros; ++zeroIdx) 
                        {
                            number = paddingChar + number;
                        }
                    }
                    
                    // Scramble bits of each encoded binary value
                    encodedBin = TextScrambler.scramble(number);
                    joinedBinCode += encodedBin;                
                }
                
                // Duplicate encoded bits in joined set
                String biggieCode = "";
                for(int roundCounter = 0; roundCounter < rounds; ++roundCounter)
                    biggieCode += joinedBinCode;
                
                String first_half_seed = TextScrambler.scramble(biggieCode);  
                String second_side_seed = TextScrambler.scramble(first_half_seed);
                int halfway = biggieCode.length()/2;
                // The first half comes from the once-scrambled string and the rest from the
                // twice-scrambled one.
                String bigBinSeed = first_half_seed.substring(0, halfway) + second_side_seed.substring(halfway); 
                bigBinSeed = TextScrambler.flipBits(bigBinSeed); 
                
                // Split bits into alphaBinWidth-bit sets; modulus of each number will 
                // be used to select each digit in new joined digit string
                int seedLen = bigBinSeed.length();
                String joinedDecCode = "";                
                // Each step reads exactly alphaBinWidth bits; substring throws if the last chunk
                // is shorter.
                for (int j = 0; j < seedLen; j += alphaBinWidth)
                {
                    int endPos = j + alphaBinWidth; 
                    String thisSet = bigBinSeed.substring(j, endPos);
                    int thisChar = Integer.valueOf(thisSet, 2);
                    // The modulo keeps the index inside the alphabet: with 32 characters and width
                    // 6, chunk "100101" is 37 and selects index 5.
                    int thisIdx  = thisChar % alphaLength;

                    // Find character in alphabet string at modded index
                    String randChar = alphabet.substring(thisIdx, thisIdx + 1);      
                    joinedDecCode += randChar;                    
                }
                
                // Scramble decimal code set and crop
                joinedDecCode = TextScrambler.scramble(joinedDecCode);
                // Throws StringIndexOutOfBoundsException when fewer than codeLength characters
                // were produced.
                encodedCode = joinedDecCode.substring(0, codeLength);
            }            
        }

        return encodedCode;
    }
    
    public static void refreshDeviceCodes()
    {
        // Derive the device id, then the device key from it and the app secret
        deviceId = generateDeviceId();
        // deviceId must be refreshed first because the key is encoded from it; appSecret must be
        // non-null or trim throws.
        deviceKey = encodeCode(deviceId + appSecret.trim().toUpperCase());
    }
}
