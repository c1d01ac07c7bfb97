/*
 * Stand-in for the built-in types of DLTK's JavaScript plug-in: the standard global types with a
 * few members each, written as the indexer reads them.
 */

/**
 * @constructor
 */
function Object() {
}
/** @return {String} */
Object.prototype.toString = function() {};
/** @return {Boolean} */
Object.prototype.hasOwnProperty = function(name) {};

/**
 * @constructor
 * @param {Object} value
 */
function String(value) {
	this.length = 0;
}
/** @return {String} */
String.prototype.charAt = function(index) {};
/** @return {Number} */
String.prototype.indexOf = function(searchString, position) {};
/** @return {String} */
String.prototype.substring = function(start, end) {};
/** @return {String} */
String.prototype.toUpperCase = function() {};
/** @return {Array} */
String.prototype.split = function(separator) {};

/**
 * @constructor
 * @param {Object} value
 */
function Number(value) {
}
/** @return {String} */
Number.prototype.toFixed = function(digits) {};

/**
 * @constructor
 * @param {Object} value
 */
function Boolean(value) {
}
/** @return {Boolean} */
Boolean.prototype.valueOf = function() {};

/**
 * @constructor
 */
function Array() {
	this.length = 0;
}
/** @return {Number} */
Array.prototype.push = function(item) {};
Array.prototype.pop = function() {};
/** @return {String} */
Array.prototype.join = function(separator) {};
/** @return {Array} */
Array.prototype.slice = function(start, end) {};

/**
 * @constructor
 */
function Function() {
	this.length = 0;
}
Function.prototype.apply = function(thisArg, args) {};
Function.prototype.call = function(thisArg) {};

/**
 * @constructor
 */
function Date() {
}
/** @return {Number} */
Date.prototype.getTime = function() {};
/** @return {Number} */
Date.prototype.getFullYear = function() {};

/**
 * @constructor
 * @param {String} pattern
 * @param {String} flags
 */
function RegExp(pattern, flags) {
	this.source = "";
}
/** @return {Boolean} */
RegExp.prototype.test = function(text) {};
/** @return {Array} */
RegExp.prototype.exec = function(text) {};

var Math = {
	PI: 3.141592653589793,
	/** @return {Number} */
	abs: function(x) {},
	/** @return {Number} */
	max: function(a, b) {},
	/** @return {Number} */
	floor: function(x) {},
	/** @return {Number} */
	random: function() {}
};
