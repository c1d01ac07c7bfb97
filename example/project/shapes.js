/**
 * A shape on the canvas.
 * @param {String} name
 */
function Shape(name) {
	this.name = name;
	this.visible = true;
}

/**
 * @return {Number}
 */
Shape.prototype.area = function() {
	return 0;
};

var shape = new Shape("box");
shape.
