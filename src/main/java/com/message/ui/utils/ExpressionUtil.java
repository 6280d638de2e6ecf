/*
 * Turns emoticon codes inside chat text into images, or into replacement text. getExpressionString
 * wraps the text in a SpannableString and dealExpression lays an ImageSpan over each code.
 * getExpressionPureString instead has dealPureExpression swap each code for the text of a string
 * resource. In both paths the matched text is looked up by reflection as a field name in the
 * generated R.drawable or R.string class, and a code with no such field stays as plain text.
 */
package com.message.ui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.joysim.kmsgpublic.R;

import java.lang.reflect.Field;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {

    /**
     * Matches "f0" plus two digits or "f100" to "f107": "f042" and "f105" match, "f108" does not.
     * With CASE_INSENSITIVE, "F042" also matches but finds no lower-case field name, so it stays
     * as text.
     */
    final static String zhengze = "f0[0-9]{2}|f10[0-7]";
    public static void dealExpression(Context context, Matcher m,
            SpannableString sb, Pattern patten) throws Exception {
        // current holds the end index of the last span placed; a match starting before it is
        // skipped so spans never overlap.
        int current = 0;
        while (m.find()) {
            try {
                String name = m.group();
                if(m.start()<current){
                    continue;
                }
                // the matched text is the name of a drawable resource field
                Field field = R.drawable.class.getDeclaredField(name);
                // A field value of 0 is treated as no resource, and the code is left as text.
                if(Integer.parseInt(field.get(null).toString())==0)
                    continue;
                Drawable d = context.getResources().getDrawable(
                        Integer.parseInt(field.get(null).toString()));
                // Every image is drawn as a 25dp square converted to pixels, whatever the text
                // size.
                int size = PixelConversion.dip2px(context, 25.0F);
                d.setBounds(0, 0, size, size);
                ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
                // E.g. in "hi f001" the match starts at 3 and has length 4, so current is 7, equal
                // to the text length, and the loop stops.
                current = m.start() + name.length();
                sb.setSpan(span, m.start(), current,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                if (current >= sb.length()) 
                    break;
            } catch (Exception e) {
                // Any failure, such as a missing field, affects only this match; the loop moves to
                // the next code.
                e.printStackTrace();
            }
        }
    }
    
    public static String dealPureExpression(Context context, Matcher m, String s, Pattern p)
            throws Exception {
        int current = 0;
        while (m.find()) {
            try {
                String name = m.group();
                if(m.start()<current){
                    continue;
                }
  
                // the matched text is the name of a string resource field
                Field field = R.string.class.getDeclaredField(name);
                if(Integer.parseInt(field.get(null).toString())==0)
                    continue;
                String  str = context.getString(Integer.parseInt(field.get(null).toString()));
                
                current = m.start() + name.length();
                
                // replaceFirst replaces the earliest remaining occurrence, so for "f001 f001" the
                // two matches replace the first and then the second copy.
                s =  s.replaceFirst(name, str);
                
                if (current >= s.length()) 
                    break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s;
    }
    public static SpannableString getExpressionString(Context context, String str) {
        SpannableString spannableString = new SpannableString(str);
        Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
        Matcher matcher = sinaPatten.matcher(spannableString);
        try {
            // Exceptions are dropped, and the SpannableString is returned with whatever spans were
            // set before the failure.
            dealExpression(context, matcher, spannableString, sinaPatten);
        } catch (Exception e) {
        }
        return spannableString;
    }
    
    
    public static String getExpressionPureString(Context context,String str){
        Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);
        Matcher matcher = sinaPatten.matcher(str);
        try {
            // If processing throws, str keeps its original value and is returned unchanged.
            str = dealPureExpression(context, matcher, str, sinaPatten);
        } catch (Exception e) {
        }
        return str;
    }
}
