/*
 * Declares an empty model class with no fields or methods.
 */
package com.ex.paicast.screenassistant.model;

public class ResolutionRatioEntity{
}
