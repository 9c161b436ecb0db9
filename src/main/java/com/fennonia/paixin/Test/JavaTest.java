/*
 * Splits a caret-separated string into a list and prints each entry; testSplit replaces books, so
 * printSplit must be called after it.
 */
package com.fennonia.paixin.Test;

import java.util.ArrayList;
import java.util.List;

public class JavaTest {
    public List<String> books;

    public static void main(String[] args) {
        new JavaTest().testSplit("nihao^lajglasd^").printSplit();
    }

    public JavaTest testSplit(String bookData) {
        books = new ArrayList<>();
        if (!bookData.equals("")) {
            // The caret is a regex anchor, hence the escape; trailing empty pieces are dropped, so
            // the sample gives two entries.
            String[] splits = bookData.split("\\^");
            for (String string : splits) {
                books.add(string);
            }
        }
        return this;
    }

    public JavaTest printSplit(){
        for (String string : books) {
            System.out.println(string);
        }
        return this;
    }
}
