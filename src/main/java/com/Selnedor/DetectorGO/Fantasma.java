/*
 * Holds one radar ghost's changing state: a position, a size fixed at construction, a fade alpha
 * and two flags. Other code reads and writes these through plain accessors, so nothing here checks
 * ranges or keeps the flags in step with the alpha.
 */
package com.Selnedor.DetectorGO;

/**
 * One ghost on the radar. The position is relative to the radar's centre, tamanio is its size
 * (0 to 2) and transparencia the alpha it fades with after the sweep passes over it.
 */
public class Fantasma {

	private float posX;
	private float posY;
	/**
	 * There is no setter for tamanio, so a ghost's size never changes after construction.
	 */
	private int tamanio;
	private int transparencia;
	private boolean mostrado;
	private boolean pasoBarra;

	/**
	 * Only the position and size are stored here. transparencia starts at 0 and both flags start
	 * false, Java's field defaults, until other code sets them.
	 */
	public Fantasma(float x, float y, int tamanio, float rel) {
		this.posX = x;
		this.posY = y;
		this.tamanio = tamanio;
	}

	public float getPosX() {
		return posX;
	}

	public void setPosX(float posX) {
		this.posX = posX;
	}

	public float getPosY() {
		return posY;
	}

	public void setPosY(float posY) {
		this.posY = posY;
	}

	public int getTamanio() {
		return tamanio;
	}

	public int getTransparencia() {
		return transparencia;
	}

	public void setTransparencia(int transparencia) {
		this.transparencia = transparencia;
	}

	public boolean isMostrado() {
		return mostrado;
	}

	public void setMostrado(boolean mostrado) {
		this.mostrado = mostrado;
	}

	public boolean isPasoBarra() {
		return pasoBarra;
	}

	public void setPasoBarra(boolean pasoBarra) {
		this.pasoBarra = pasoBarra;
	}
}
