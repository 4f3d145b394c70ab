package com.hz.ModelSearchOd;

/**
 * The goods of an order; the search list reads none of them.
 */
public class DetailJSON {

}
