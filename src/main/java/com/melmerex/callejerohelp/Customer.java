package com.melmerex.callejerohelp;

/**
 * Plain holder; no setter checks its input, so any field stays null until set.
 */
public class Customer {
	private long id;
	private String code;
	private String nombre;
	private String precio;
	public long getId() {
	return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getcode() {
		return code;
	}
	public void setcode(String codecliente) {
		this.code = codecliente;
	}
	public void setprecio(String pri) {
		this.precio = pri;
	}
	public String getprecio() {
		return precio;
	}
	public String getnombre() {
		return nombre;
	}
	public void setnombre(String nombrecliente) {
		this.nombre = nombrecliente;
	}
	 // Se define como queremos que se muestre cuando se imprima
	// el objeto, por defecto se mostraría
	// ID @ Nombre
	// en nuestro caso deseamos que solo se muestre el nombre
	@Override
	public String toString() {
		// Gives null when no name has been set.
		return nombre;
	}
}
