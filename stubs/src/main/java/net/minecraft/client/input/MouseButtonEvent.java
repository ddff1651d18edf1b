/* Stand-in for a mouse button event delivered to a screen (not the real game). */
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, int button) {}
